/*
 * Gson-filled tag list reply: a status code and a list of video entries.
 */
package com.gardarex.model;

import java.util.ArrayList;

public class GetHomeVideoModel {
    public int status;
    public ArrayList<Data> data;

    public static class Data {
        public String video_id;
        public String url;
    }
}
