package main.java.com.iloiacono.what2wear.model;

/**
 * Entity mapped to table "TYPES".
 */
public class Types {

    private Long id;
    /** Not-null value. */
    private String name;

    public Types() {
    }

    public Types(Long id) {
        this.id = id;
    }

    public Types(Long id, String name) {
        this.id = id;
        this.name = name;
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

}
