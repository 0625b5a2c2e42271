/*
 * Holds one comic event (comic, user, type, timestamp, count) and renders it as a JSON-like
 * object.
 */
package com.melsavio.loader.model;

public class MtaRecoderItem {
    private String comicId;
    private String userId;
    private String type;
    private long timeStamp;
    private String count;

    public MtaRecoderItem(String comicId, String userId, String type, long timeStamp, String count) {
        this.comicId = comicId;
        this.userId = userId;
        this.type = type;
        this.timeStamp = timeStamp;
        this.count = count;
    }

    @Override
    public String toString() {
        // The values are appended without quotes, so string fields appear as raw text. Each item
        // ends with "}," so concatenated items form comma-separated text.
        StringBuffer buffer = new StringBuffer();
        buffer.append("{");
        buffer.append("\"comicid\":").append(comicId).append(",");
        buffer.append("\"userid\":").append(userId).append(",");
        buffer.append("\"type\":").append(type).append(",");
        buffer.append("\"timeStamp\":").append(timeStamp).append(",");
        buffer.append("\"count\":").append(count);
        buffer.append("},");
        return buffer.toString();
    }
}
