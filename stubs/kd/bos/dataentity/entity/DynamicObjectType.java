/* Stand-in for the host platform: the entity type of a data object, known by its name. */
package kd.bos.dataentity.entity;

public class DynamicObjectType {
    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
