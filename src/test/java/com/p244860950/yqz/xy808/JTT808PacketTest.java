/*
 * Builds a platform universal reply, command 0x8001, with JTT808Packet and checks the frame's
 * flags, escaping, length and phone bytes. It then reads the frame back. JTT808Util.antisense
 * undoes the escaping, makeJTT808Packet checks the checksum, and JTT808Packet.from parses the
 * header into a RawBody. Last, a single flipped bit shows that a corrupted frame comes back as
 * null.
 */
package com.p244860950.yqz.xy808;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.p244860950.yqz.bean.PlatformUniversalReplyBody;
import com.p244860950.yqz.bean.RawBody;

import org.junit.Test;

import java.util.Arrays;

/** A platform frame built as the app sends it, then read back as SocketManager reads a reply. */
public class JTT808PacketTest {

    @Test
    public void frameIsEscapedChecksummedAndParsedBack() {
        PlatformUniversalReplyBody body = new PlatformUniversalReplyBody();
        // The reply serial 0x7e7d puts the bytes 7e and 7d in the body, and both of them have to
        // be escaped.
        body.setResponseSerialNumber(0x7e7d);
        body.setResponseCommand(0x8604);
        body.setResult((byte) 1);
        JTT808Packet<PlatformUniversalReplyBody> packet = new JTT808Packet<>();
        packet.setProtocolVersion((byte) 0x80);
        packet.setCommand(0x8001);
        packet.setBody(body);
        // The body length is set by hand from body.size(). It comes back in the low 10 bits of the
        // flag word, which is 5 here.
        packet.setBodyLength(body.size());
        packet.setSerialNumber(9);
        packet.setNumber("13800000001");
        byte[] sent = packet.array();

        // 0x7e flags at the ends only; the body's 7e 7d went out as 7d 02 7d 01.
        assertEquals(0x7e, sent[0]);
        assertEquals(0x7e, sent[sent.length - 1]);
        // Between the two flag bytes no 0x7e is left, so every 7e in the content was escaped.
        assertEquals(-1, indexOf(Arrays.copyOfRange(sent, 1, sent.length - 1), (byte) 0x7e));
        assertEquals(16 + 5 + 3 + 2, sent.length);
        // Offsets 8 to 15 hold the number 13800000001 as BCD, two digits to a byte, padded on the
        // left with zeros.
        assertArrayEquals(new byte[]{0x00, 0x00, 0x01, 0x38, 0x00, 0x00, 0x00, 0x01}, Arrays.copyOfRange(sent, 8, 16));

        // The two flag bytes are dropped before the escaping is undone. makeJTT808Packet gives a
        // frame only when the checksum holds.
        byte[] origin = JTT808Util.antisense(Arrays.copyOfRange(sent, 1, sent.length - 1));
        byte[] frame = JTT808Util.makeJTT808Packet(origin);
        JTT808Packet<RawBody> received = new JTT808Packet<>();
        received.setBody(new RawBody());
        received.from(frame);
        assertEquals(0x8001, received.getCommand());
        assertEquals(5, received.getFlag() & 0x3FF);
        PlatformUniversalReplyBody reply = new PlatformUniversalReplyBody();
        reply.from(received.getBody().getRaw());
        assertEquals(0x7e7d, reply.getResponseSerialNumber());
        assertEquals(0x8604, reply.getResponseCommand());
        assertEquals(1, reply.getResult());

        // A byte changed on the way fails the checksum.
        origin[3] ^= 1;
        // Flipping bit 0 of a header byte breaks the checksum, so makeJTT808Packet returns null
        // instead of a frame.
        assertEquals(null, JTT808Util.makeJTT808Packet(origin));
    }

    /**
     * Linear search; returns -1 when the byte does not occur.
     */
    private static int indexOf(byte[] data, byte b) {
        for (int i = 0; i < data.length; i++) {
            if (data[i] == b) return i;
        }
        return -1;
    }
}
