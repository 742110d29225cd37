package main.java.com.iloiacono.what2wear.custom;

/**
 * One garment offered to WardrobeMgr, from the stock wardrobe or the user's own closet (custom).
 * Stock items name a drawable; custom items name a photo in the clothes folder.
 */
public class ClosetItem {
    private Long id;
    private String image_name;
    private int category_id;
    private int color_id;
    private boolean custom;

    public ClosetItem(Long id, String image_name, int category_id, int color_id, boolean custom) {
        this.id = id;
        this.image_name = image_name;
        this.category_id = category_id;
        this.color_id = color_id;
        this.custom = custom;
    }

    public String getImage_name() {
        return image_name;
    }

    public int getCategory_id() {
        return category_id;
    }

    public boolean isCustom() {
        return custom;
    }
}
