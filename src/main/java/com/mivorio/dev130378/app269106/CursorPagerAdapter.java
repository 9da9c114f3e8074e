/*
 * Pages fragments over the rows of a database cursor, moving the cursor to a row before the
 * subclass's createFragment builds that row's fragment. Each instantiated page is mapped to its
 * row's integer "_id" in objectIds. getItemPosition looks that id up in positionIndexes to report
 * the page's current position, or POSITION_NONE. destroyItem drops the mapping, so the map only
 * holds live pages.
 */
package com.mivorio.dev130378.app269106;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.HashMap;

public abstract class CursorPagerAdapter extends FragmentPagerAdapter {
    
    protected boolean dataValid;
    protected Cursor cursor;
    protected Context context;
    protected int idColumn;
    protected SparseIntArray positionIndexes;
    protected HashMap<Object, Integer> objectIds = new HashMap<Object, Integer>();

    public CursorPagerAdapter(Context context, FragmentManager fm, Cursor cursor) {
    	super(fm);
    	boolean cursorPresent = cursor != null;
        this.cursor = cursor;
        this.dataValid = cursorPresent;
        this.context = context;
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no "_id" column;
        // a null cursor leaves idColumn at -1 and dataValid false.
        this.idColumn = cursorPresent ? cursor.getColumnIndexOrThrow("_id") : -1; 
    }
    
    public abstract Fragment createFragment(Cursor cursor);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        objectIds.remove(object);
        
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        if (dataValid) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public Fragment getItem(int position) {
        // The cursor is moved before createFragment is called, so createFragment should read only
        // the current row.
        if (dataValid) {
            cursor.moveToPosition(position);
            return createFragment(cursor);
        } else {
            return null;
        }
    }

    // support-v4 r7's FragmentPagerAdapter has no getItemId; its later default is the position.
    public long getItemId(int position) {
        // Falls back to the position when there is no valid cursor or the row cannot be reached.
        if (dataValid && cursor.moveToPosition(position)) {
            return cursor.getInt(idColumn);
        } else {
            return position;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        Integer objectId = objectIds.get(object);
        
        // POSITION_NONE makes the pager drop the page; this is the result until positionIndexes is
        // assigned.
        if (objectId == null || positionIndexes == null) {
            return POSITION_NONE;
        }
        
        // For example, a page whose row id is 42, with positionIndexes mapping 42 to 3, reports
        // position 3.
        return positionIndexes.get(objectId, POSITION_NONE);
    }    

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (!dataValid) {
            throw new IllegalStateException(
                    "this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position "
                    + position);
        }

        // Remember the row id of each instantiated item
        
        int objectId = cursor.getInt(idColumn);
        // The returned page object is the key, so getItemPosition can later find the row id
        // recorded for it.
        Object o = super.instantiateItem(container, position);
        objectIds.put(o, objectId);
        return o;
    }


}
