package main.java.com.iloiacono.what2wear.custom;

import android.net.Uri;

/**
 * One row of the icon-set pickers: the set's name, a sample icon of it and whether it is chosen.
 */
public class IconItem {
    private String name;
    private Uri file;
    private boolean checked;

    public IconItem(String name, Uri file, boolean checked) {
        this.name = name;
        this.file = file;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public Uri getFile() {
        return file;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
