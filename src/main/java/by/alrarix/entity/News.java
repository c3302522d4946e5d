/*
 * Holds one story's fields between parsing and display. copy() takes a snapshot: it shares the
 * immutable strings and gives the sound and video lists new ArrayLists of their own, so later
 * changes to the working instance's lists never reach a stored copy. refresh() then resets the id
 * to 0 and every other field to null, ready for the next story's setters.
 */
package by.alrarix.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One story as the parser fills it: the list parsers reuse a single instance, store a copy of it
 * and refresh it for the next story.
 */
public class News
{
    private int id;
    private String title;
    private String text;
    private String date;
    private String imagePath;
    private String exttitle;
    private String author;
    private String url;
    /**
     * Null until a setter fills it; both copy() and refresh() keep null as null, never turning it
     * into an empty list.
     */
    private List<String> sounds;
    private List<String> videos;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getExttitle() {
        return exttitle;
    }

    public void setExttitle(String exttitle) {
        this.exttitle = exttitle;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<String> getSounds() {
        return sounds;
    }

    public void setSounds(List<String> sounds) {
        this.sounds = sounds;
    }

    public List<String> getVideos() {
        return videos;
    }

    public void setVideos(List<String> videos) {
        this.videos = videos;
    }

    //create copy of this, with lists of its own
    public News copy() {
        News copy = new News();
        copy.id = id;
        copy.title = title;
        copy.text = text;
        copy.date = date;
        copy.imagePath = imagePath;
        copy.exttitle = exttitle;
        copy.author = author;
        copy.url = url;
        // A null list stays null in the copy, so code reading a copy's sounds or videos must still
        // check for null.
        copy.sounds = sounds == null ? null : new ArrayList<String>(sounds);
        copy.videos = videos == null ? null : new ArrayList<String>(videos);
        return copy;
    }

    //clear every field for the next story
    public void refresh() {
        id = 0;
        title = null;
        text = null;
        date = null;
        imagePath = null;
        exttitle = null;
        author = null;
        url = null;
        sounds = null;
        videos = null;
    }
}
