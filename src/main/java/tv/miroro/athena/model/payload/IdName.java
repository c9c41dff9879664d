/*
 * Pairs an integer id with a display name.
 */
package tv.miroro.athena.model.payload;

public class IdName {

    public int id;

    public String name;

    public IdName(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
