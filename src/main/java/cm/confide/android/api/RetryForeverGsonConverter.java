package cm.confide.android.api;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import o.oK;
import o.oU;
import o.oV;
import o.pL;
import o.ra;
import o.rd;
import o.wB;

/**
 * Converts RetryForeverTask objects to and from JSON for the persisted queue files.
 */
public class RetryForeverGsonConverter<T> implements wB.if_<T> {

    private final oK gson;
    private final Class<T> type;

    public RetryForeverGsonConverter(oK gson, Class<T> type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T from(byte[] bytes) {
        // Uses the platform default charset, as toStream does, so bytes written on a device read
        // back the same way there.
        InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(bytes));
        ra jsonReader = new ra(reader);
        jsonReader.ˎ = false;
        Object result = gson.ˊ(jsonReader, type);
        oK.ˊ(result, jsonReader);
        return pL.ˋ(type).cast(result);
    }

    @Override
    public void toStream(T object, OutputStream bytes) throws IOException {
        Writer writer = new OutputStreamWriter(bytes);
        rd jsonWriter = new rd(writer);
        jsonWriter.ᐝ = false;
        // A null object has no class to pass to the serializer, so it is written through a
        // separate path.
        if (object != null) {
            gson.ˊ(object, object.getClass(), jsonWriter);
        } else {
            gson.ˊ(oV.ˊ, jsonWriter);
        }
        // Closing the writer flushes buffered characters into the stream; without it the written
        // data can be incomplete.
        writer.close();
    }
}
