/* Stand-in for the host platform: the links from bills to the downstream bills pushed from them. */
package kd.bos.servicehelper.botp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class BFTrackerServiceHelper {
    /** By source entity name and bill id: the downstream bill ids by target entity name. */
    public static final Map<String, Map<Long, Map<String, HashSet<Long>>>> LINKS = new HashMap<>();

    /** Plays the host's push of a bill downstream: records the link. */
    public static void push(String sourceEntity, long sourceId, String targetEntity, long targetId) {
        LINKS.computeIfAbsent(sourceEntity, k -> new HashMap<>()).computeIfAbsent(sourceId, k -> new HashMap<>())
                .computeIfAbsent(targetEntity, k -> new HashSet<>()).add(targetId);
    }

    /** Keyed by each of the bills that has direct downstream bills: their ids by entity name. */
    public static Map<Long, Map<String, HashSet<Long>>> findDirtTargetBills(String entityName, Long[] billIds) {
        Map<Long, Map<String, HashSet<Long>>> links = LINKS.getOrDefault(entityName, new HashMap<>());
        Map<Long, Map<String, HashSet<Long>>> found = new HashMap<>();
        for (Long billId : billIds) {
            if (links.containsKey(billId)) {
                found.put(billId, links.get(billId));
            }
        }
        return found;
    }
}
