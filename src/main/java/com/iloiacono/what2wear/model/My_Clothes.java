package main.java.com.iloiacono.what2wear.model;

/**
 * Entity mapped to table "MY__CLOTHES".
 */
public class My_Clothes {

    private Long id;
    /** Not-null value. Base name of the image file in the user's clothes folder. */
    private String image_name;
    /** Id of the row in CATEGORIES. */
    private int category_id;
    private int color_id;

    public My_Clothes() {
    }

    public My_Clothes(Long id) {
        this.id = id;
    }

    public My_Clothes(Long id, String image_name, int category_id, int color_id) {
        this.id = id;
        this.image_name = image_name;
        this.category_id = category_id;
        this.color_id = color_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    public String getImage_name() {
        return image_name;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public int getColor_id() {
        return color_id;
    }

    public void setColor_id(int color_id) {
        this.color_id = color_id;
    }

}
