// Stand-in for Minecraft 1.20.1 (not served here): only the members the mod and the console host call.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.ResourceLocation;

/** A growable byte buffer: written by an encoder, then read back by the other side's decoder. */
public class FriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Reads use only a buffer made by reading(), so unlike vanilla's single buffer, this one
     * cannot read back its own writes.
     */
    private ByteBuffer in;

    public byte[] toByteArray() { return out.toByteArray(); }
    public static FriendlyByteBuf reading(byte[] bytes) { FriendlyByteBuf buf = new FriendlyByteBuf(); buf.in = ByteBuffer.wrap(bytes); return buf; }

    public FriendlyByteBuf writeBoolean(boolean value) { out.write(value ? 1 : 0); return this; }
    public boolean readBoolean() { return in.get() != 0; }
    public FriendlyByteBuf m_130103_(long value) {
        while ((value & ~0x7FL) != 0) { out.write((int) (value & 0x7F) | 0x80); value >>>= 7; }
        out.write((int) value);
        return this;
    }
    public FriendlyByteBuf m_130130_(int value) { return m_130103_(value & 0xFFFFFFFFL); }
    public long m_130258_() {
        long value = 0;
        // Vanilla throws once a VarLong passes 10 bytes, or a VarInt 5; this loop keeps reading
        // until a byte lacks the high bit.
        for (int shift = 0; ; shift += 7) { byte b = in.get(); value |= (long) (b & 0x7F) << shift; if ((b & 0x80) == 0) return value; }
    }
    public int m_130242_() { return (int) m_130258_(); }
    public FriendlyByteBuf m_130085_(ResourceLocation id) { byte[] bytes = id.toString().getBytes(StandardCharsets.UTF_8); m_130130_(bytes.length); out.writeBytes(bytes); return this; }
    public ResourceLocation m_130281_() { byte[] bytes = new byte[m_130242_()]; in.get(bytes); return new ResourceLocation(new String(bytes, StandardCharsets.UTF_8)); }
}
