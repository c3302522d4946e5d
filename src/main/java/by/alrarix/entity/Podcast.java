package by.alrarix.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One podcast with its archive of older files; Serializable, since it travels as an intent extra
 * from the podcast list to its archive screen.
 */
public class Podcast implements Serializable
{
    private String title;
    private String text;
    private String audioPath;
    private String imagePath;
    private List<String> archive;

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

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public List<String> getArchive() {
        return archive;
    }

    public void setArchive(List<String> archive) {
        this.archive = archive;
    }

    //create copy of this, with an archive list of its own
    public Podcast copy() {
        Podcast copy = new Podcast();
        copy.title = title;
        copy.text = text;
        copy.audioPath = audioPath;
        copy.imagePath = imagePath;
        copy.archive = new ArrayList<String>(archive);
        return copy;
    }

    //clear every field, leaving an empty archive for the next podcast to add to
    public void refresh() {
        title = null;
        text = null;
        audioPath = null;
        imagePath = null;
        archive = new ArrayList<String>();
    }
}
