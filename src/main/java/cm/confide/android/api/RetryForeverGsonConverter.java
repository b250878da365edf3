/*
 * Stores queued objects of one class as JSON for a Tape file queue, reading and writing with the
 * platform default charset.
 */
package cm.confide.android.api;

import com.google.gson.Gson;
import com.squareup.tape.FileObjectQueue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class RetryForeverGsonConverter<T> implements FileObjectQueue.Converter<T> {

    private final Gson gson;
    private final Class<T> type;

    public RetryForeverGsonConverter(Gson gson, Class<T> type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T from(byte[] bytes) {
        InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(bytes));
        return gson.fromJson(reader, type);
    }

    @Override
    public void toStream(T object, OutputStream bytes) throws IOException {
        Writer writer = new OutputStreamWriter(bytes);
        gson.toJson(object, writer);
        // Closing flushes the writer's buffered characters into the stream; without it the stored
        // entry could be cut short. It also closes the stream passed in.
        writer.close();
    }
}
