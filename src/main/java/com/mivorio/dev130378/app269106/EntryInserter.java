/*
 * Finishes each parsed feed item and stores it through the entry's content resolver. On an item's
 * start tag the shared RssEntry is reset. On its end tag, a new entry gets its empty fields filled
 * from fallbacks, a plain-text summary is built, and a thumbnail is downloaded and scaled. A row
 * is then inserted at FeedContract.ENTRIES_URI, and the decoded thumbnail is written as JPEG into
 * the stream of the inserted row.
 */
package com.mivorio.dev130378.app269106;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.a.a.a.a;
import com.a.a.a.c;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

final class EntryInserter extends a {
    final FeedParser parser;

    EntryInserter(FeedParser feedparser, c kind, String path, String... attributeNames)
    {
        super(kind, path, attributeNames);
        parser = feedparser;
    }

    @Override
    public final void a(boolean isStartTag, Object user)
    {
    	RssEntry rssentry = (RssEntry)user;
        if (isStartTag) {
            rssentry.reset();
        } else{
            // Entries not flagged new are skipped entirely, so no row is inserted for them.
            if(!rssentry.isNew)
            	return;
            ContentValues contentvalues = new ContentValues();
            // Encoded content stands in for both description and content when either is null or
            // empty.
            if ((rssentry.description == null || rssentry.description.equals("")) && rssentry.encoded != null && !rssentry.encoded.equals(""))
            {
                rssentry.description=rssentry.encoded;
            }
            if ((rssentry.content == null || rssentry.content.equals("")) && rssentry.encoded != null && !rssentry.encoded.equals(""))
            {
                rssentry.content=rssentry.encoded;
            }
            // A pubDate equal to the fetch time is treated as no date from the feed. If updated is
            // present it replaces pubDate and has_date becomes true; otherwise has_date is false.
            if(rssentry.pubDate.equals(rssentry.fetchedDate))
            {
            	if(rssentry.updated==null || rssentry.updated.equals(""))
            		rssentry.hasDate=false;
            	else
            	{
            		rssentry.pubDate=rssentry.updated;
            		rssentry.hasDate=true;
            	}
            }else{
            	rssentry.hasDate=true;
            }

            // Thumbnail fallback order while enabled: mediaLink, then the first image
            // findThumbnail reports in description, content or encoded, and finally the channel
            // image.
            if(rssentry.enabled && (rssentry.thumb==null || rssentry.thumb.equals("")))
            {
                rssentry.thumb = rssentry.mediaLink;
            }
            if(rssentry.enabled && (rssentry.thumb==null || rssentry.thumb.equals("")))
            {
            	if (! rssentry.findThumbnail(rssentry.description))
            		if (! rssentry.findThumbnail(rssentry.content))
            			if (! rssentry.findThumbnail(rssentry.encoded))
            				rssentry.thumb = rssentry.channelImage;
            }
            // A thumb path containing /192x/ yields a mediaLink with /736x/ in its place and a
            // title ending in "..."; the thumb itself stays unchanged.
            if (rssentry.fetchThumbs && rssentry.thumb.contains("/192x/"))
            {
            	String fatthumbLink = rssentry.thumb.replace("/192x/", "/736x/");
            	if (fatthumbLink != null && ! fatthumbLink.equals(""))
            	{
            		rssentry.mediaLink=fatthumbLink;
            		if (rssentry.title != null && ! rssentry.title.equals(""))
            		{
            			rssentry.title += "...";
            		}
            	}
            }

            contentvalues.put("title", rssentry.title);
            contentvalues.put("guid", rssentry.guid);
            contentvalues.put("link", rssentry.link);
            contentvalues.put("media_link", rssentry.mediaLink);
            contentvalues.put("description", rssentry.description);
            contentvalues.put("content", rssentry.content);
            contentvalues.put("channel_id", rssentry.feedId);
            contentvalues.put("pubdate", rssentry.pubDate); 
            contentvalues.put("updated",rssentry.updated);
            contentvalues.put("thumb",rssentry.thumb);
            String summary = rssentry.description;
            // The summary comes from description, or from content when description is still empty
            // after the encoded fallback.
            if(summary == null || summary.equals("")) //null description (and null encoded) ==> use content!
                summary = rssentry.content;
            // Jsoup parses the HTML so the body text drops all tags; for example, "<p>Hi
            // <b>there</b></p>" gives "Hi there".
            Document doc = Jsoup.parse(summary);
            if (doc == null) doc = Jsoup.parseBodyFragment(summary);
            if (doc != null) {
                summary = doc.body().text();
            }
            // Summaries are cut to their first 300 characters.
            if(summary.length()>300) summary = summary.substring(0, 300);
            contentvalues.put("summary", summary);
            contentvalues.put("has_date",rssentry.hasDate);
            
            contentvalues.put("last_update", rssentry.fetchedDate);

            Bitmap bm = null;
            // The image is fetched twice. The first pass reads only the bounds to choose a sample
            // size, and the second decodes the pixels, because the first decode consumes its
            // stream.
            if(rssentry.enabled && rssentry.thumb != null && !rssentry.thumb.equals("")) {
                try {
                    URL aURL = new URL(rssentry.thumb);
                    InputStream is = (InputStream) aURL.getContent();
                    BufferedInputStream bis = new BufferedInputStream(is, 4096);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(new SkipSafeInputStream2(bis), null, options);
                    
                    if (options.outWidth != -1 && options.outHeight != -1) {
                        // Scaling aims for about 100 pixels on whichever side lies further from
                        // 100. For an 800x600 image, |600-100|=500 is less than |800-100|=700, so
                        // width is used: 800/100=8 by integer division, floor(log2 8)=3,
                        // inSampleSize 8, which gives about 100x75.
                        final Boolean keepByHeight = Math.abs(options.outHeight - 100) >= Math.abs(options.outWidth - 100);

                        // calculate proper sample size
                        if (options.outHeight * options.outWidth > 40000) {
                            double ratio = (keepByHeight) ? options.outHeight /100 : options.outWidth /100;
                            // The ratio is rounded down to a power of two; for example, ratio 3
                            // gives 2^1=2.
                            options.inSampleSize = (int) Math.pow(2d, Math.floor(Math.log(ratio)/Math.log(2d)));
                        }

                        options.inJustDecodeBounds = false;
                    } else {
                        // When the bounds can't be read, null options make the second decode use
                        // the defaults.
                        options = null;
                    }
                    bis.close();
                    if (is != null) {
                        is.close();
                    }
                    is = (InputStream) aURL.getContent();
                    bis = new BufferedInputStream(is, 4096);
                    bm = BitmapFactory.decodeStream(new SkipSafeInputStream2(bis), null, options);
                    // A failed decode or any exception clears the thumb column, so the row does
                    // not name an image that could not be read.
                    if(bm == null)
                    {
                        contentvalues.put("thumb", "");
                    }
                    bis.close();
                    if (is != null) {
                        is.close();
                    }
                }
                catch(Exception e){
                	contentvalues.put("thumb", "");
                }
            }
            // The row is inserted first because the bitmap goes into the stream of the URI that
            // the insert returns. Write failures are ignored, and the row stays in place.
            Uri uri=rssentry.resolver.insert(FeedContract.ENTRIES_URI, contentvalues);
            if(bm != null)
            {
                try
                {
                    OutputStream outstream = rssentry.resolver.openOutputStream(uri, "w");
                    bm.compress(Bitmap.CompressFormat.JPEG, 50, outstream);
                    outstream.flush();
                    outstream.close();
                }
                catch(Exception e) { }
            }
        }
    }

}
