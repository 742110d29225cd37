package main.java.com.iloiacono.what2wear.model;

/**
 * Entity mapped to table "CATEGORIES".
 */
public class Categories {

    private Long id;
    /** Not-null value. */
    private String name;
    /** Id of the row in TYPES. */
    private long type;
    /** Id of the row in GENDERS. */
    private long gender;

    public Categories() {
    }

    public Categories(Long id) {
        this.id = id;
    }

    public Categories(Long id, String name, long type, long gender) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.gender = gender;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    public String getName() {
        return name;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setName(String name) {
        this.name = name;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public long getGender() {
        return gender;
    }

    public void setGender(long gender) {
        this.gender = gender;
    }

}
