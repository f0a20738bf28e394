/*
 * Holds only a genre name, set once in the constructor and read back.
 */
package unnamed;

/** A music genre, searched by its name. */
public class GenreItem {

    private String name;

    public GenreItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
