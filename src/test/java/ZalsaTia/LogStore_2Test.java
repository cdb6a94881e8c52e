/*
 * Tests LogStore_2 on log text whose records are key, message and a CRC32 checksum, opened from a
 * string or a byte buffer. Later records for a key replace earlier ones, map edits show in
 * messages, and bad lines raise errors naming the line.
 */
package ZalsaTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import ZalsaTia.LogStore.LGSChecksumException;
import ZalsaTia.LogStore.LGSFormatException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.junit.Test;

public class LogStore_2Test {
    /**
     * The CRC covers only the UTF-8 bytes of key, tab and message; %08x pads it to eight hex
     * digits.
     */
    private static String record(String key, String message) {
        CRC32 crc = new CRC32();
        crc.update((key + "\t" + message).getBytes(StandardCharsets.UTF_8));
        return key + "\t" + message + "\t" + String.format("%08x", crc.getValue()) + "\n";
    }

    /**
     * The blank line must be skipped, and the repeated key "a" must keep its later message.
     */
    private static final String LOG = record("a", "hello") + "\n" + record("b", "wörld") + record("a", "again");

    @Test
    public void opensFromTextKeepingLatestMessageInLogOrder() {
        LogStore_2 store = new LogStore_2(LOG);
        assertEquals(2, store.size());
        assertEquals("again", store.get("a"));
        // "a" keeps its first position after being overwritten, so "again" precedes "wörld".
        assertEquals(Arrays.asList("again", "wörld"), store.messages());
    }

    @Test
    public void opensFromByteBufferWithoutMovingIt() {
        ByteBuffer buffer = ByteBuffer.wrap(("skip" + LOG).getBytes(StandardCharsets.UTF_8));
        // Reading must start at position 4, past "skip", and leave that position unchanged.
        buffer.position(4);
        assertEquals(new LogStore_2(LOG), new LogStore_2(buffer));
        assertEquals(4, buffer.position());
    }

    @Test
    public void editsAsMapShowInMessages() {
        LogStore_2 store = new LogStore_2(LOG);
        store.put("c", "new");
        assertEquals("again", store.remove("a"));
        assertTrue(store.containsKey("c"));
        assertEquals(Arrays.asList("wörld", "new"), store.messages());
    }

    @Test
    public void refusesMalformedLineAndWrongChecksumNamingTheLine() {
        Exception format = assertThrows(LGSFormatException.class,
                () -> new LogStore_2(record("a", "hello") + "b\tno crc\n"));
        assertTrue(format.getMessage(), format.getMessage().contains("line 2"));
        Exception checksum = assertThrows(LGSChecksumException.class,
                () -> new LogStore_2("\n" + record("a", "hello").replace("hello", "hellO")));
        assertTrue(checksum.getMessage(), checksum.getMessage().contains("line 2"));
    }
}
