package com.mivorio.dev130378.app269106;

/**
 * A live stream's Shoutcast status, as its /7.html page gives it:
 * current listeners, status (0 = offline), peak, max, unique listeners, bitrate, song.
 */
public final class StreamMetadata {
    /**
     * Status 0 means offline, so the empty instance reads as an offline stream with no listeners
     * and no song.
     */
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
                   int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /**
     * Parses the body of a 7.html page ("&lt;html&gt;...&lt;body&gt;12,1,40,100,30,128,Artist - Song&lt;/body&gt;&lt;/html&gt;").
     * The song may itself hold commas. Returns null when the body is not in that form.
     */
    static StreamMetadata parse(String page) {
        // Removing every tag leaves only the comma list: "<html><body>12,1,40,100,30,128,A -
        // B</body></html>" becomes "12,1,40,100,30,128,A - B".
        String body = page.replaceAll("<[^>]*>", "").trim();
        // The limit of 7 keeps commas in the song inside the last field: "…,128,A, B - C" gives
        // the song "A, B - C". Fewer than 7 fields means the page is not a status line.
        String[] fields = body.split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        try {
            return new StreamMetadata(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
        } catch (NumberFormatException e) {
            // A count that is not a number, or is beyond int range, also makes the page unreadable
            // as a status line.
            return null;
        }
    }

    /**
     * No status known; a singleton, compared with != by the screens.
     */
    public static StreamMetadata empty() {
        return EMPTY;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public int getStatus() {
        return status;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getBitrate() {
        return bitrate;
    }
}
