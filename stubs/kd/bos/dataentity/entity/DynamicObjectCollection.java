/* Stand-in for the host platform: a list of data objects, such as a bill's entry rows or query rows. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
