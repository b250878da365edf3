/*
 * Reads one field of protobuf-style wire data from a ProtoReader into a builder-like target,
 * choosing the action from the wire type in the current tag. Varint, 64-bit and 32-bit values are
 * stored on the target, cast to RawFieldSet, under a key rebuilt from the tag. Length-delimited
 * bytes go to the subclass's addBytes with the bare field number. Groups are parsed recursively
 * into a fresh RawFieldSet that is frozen and then stored. getTag is expected to return the tag of
 * the field just reached.
 */
package app.core;

public abstract class FieldParser<T, B> {
    public abstract B toBuilder(Object obj);

    public abstract B newBuilder();

    public abstract void setMessage(Object message, B b);

    public abstract boolean readMessage(ProtoReader  reader);

    public abstract void addBytes(B msg, int tag, ImmutableBytes  bytes);

    /**
     * Returns false only for an end-group tag, which stops a caller's loop; every other wire type
     * consumes its value and returns true, and an unknown one throws.
     */
    public final boolean parseField(B msg, ProtoReader  input) {
        try {
            int tag = input.getTag();
            // the low three bits of a tag hold the wire type
            switch (tag & 7) {
                case 0:
                    ((RawFieldSet) msg).storeField(tag >>> 3 << 3 | 0, input.readVarint64());
                    return true;

                case 1:
                    ((RawFieldSet) msg).storeField(tag >>> 3 << 3 | 1, input.readFixed64());
                    return true;

                case 2:
                    // Unlike the fixed-size types, bytes are handed over with the field number
                    // alone, so the subclass decides how to store them.
                    addBytes(msg, tag >>> 3, input.readBytes());
                    return true;

                case 3:
                    B content = (B) RawFieldSet.newInstance();
                    int unknownTag = tag >>> 3;
                    // The matching end tag has the same field number and wire type 4; for field 7
                    // it is 7<<3|4 = 60.
                    int unknownEndTag = unknownTag << 3 | 4;
                    // Nested fields are parsed until the reader reports Integer.MAX_VALUE or
                    // parseField returns false on an end tag; the empty body is deliberate because
                    // parseField does all the work.
                    while (input.nextFieldNumber() != Integer.MAX_VALUE && parseField(content, input)) {
                    }
                    // The group must close with its own end tag; an end tag for another field
                    // number raises invalidEndTag.
                    if (unknownEndTag != input.getTag()) {
                        throw InvalidDataException.invalidEndTag();
                    }
                    ((RawFieldSet) content).mutable = false;
                    ((RawFieldSet) msg).storeField(unknownTag << 3 | 3, content);
                    return true;

                case 4:
                    // An end-group tag reads nothing, so the enclosing group loop sees false and
                    // stops.
                    return false;

                case 5:
                    ((RawFieldSet) msg).storeField(tag >>> 3 << 3 | 5, input.readFixed32());
                    return true;

                default:
                    throw InvalidDataException.invalidWireType();
            }
        } catch (Throwable thrown) {
            // Any throwable, checked ones included, is rethrown as it is, without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
