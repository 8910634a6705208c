/*
 * Serializable announcement holding title, content, link and date text.
 */
package app.earthquake.model;

import java.io.Serializable;

public class Announcement implements Serializable {

    public String title;
    public String content;
    public String url;
    public String date;
}
