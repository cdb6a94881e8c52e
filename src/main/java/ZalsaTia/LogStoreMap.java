package ZalsaTia;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Superclass that LogStore_2 falls back to: a plain map of log key to message, kept in log order.
 */
public class LogStoreMap extends LinkedHashMap<Object, Object> {
    /**
     * Copies the map of key to message that lgs-init built.
     */
    public LogStoreMap(Object records) {
        // Anything but a Map fails the cast; entries keep the source's order.
        super((Map<?, ?>) records);
    }
}
