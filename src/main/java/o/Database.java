/*
 * Keeps one value per DatabaseKey string in a memory map that serves as a cache, backed by one
 * Kryo file per key in a db folder under the app's files. The singleton is rebuilt, with an empty
 * cache, whenever the files folder changes. Reads and writes are synchronized on the instance, and
 * put writes to disk at once.
 */
package o;

import cm.confide.android.App;
import cm.confide.android.db.DatabaseKey;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.util.DefaultInstantiatorStrategy;

import org.objenesis.strategy.StdInstantiatorStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's local store: one value per DatabaseKey, kept in memory and written with Kryo to a
 * file of its own under the app's files ("db/<key>").
 */
public final class Database {
    private static Database instance;

    private final File dir;
    private final Kryo kryo = new Kryo();
    private final Map<String, Object> values = new HashMap<>();

    private Database(File dir) {
        this.dir = dir;
        dir.mkdirs();
        // Unregistered classes are written by name, and shared or circular references are tracked,
        // so stored object graphs read back with the same shape.
        kryo.setRegistrationRequired(false);
        kryo.setReferences(true);
        kryo.setInstantiatorStrategy(new DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
    }

    public static synchronized Database getInstance() {
        if (instance == null || !instance.dir.getParentFile().equals(App.instance.getFilesDir())) {
            instance = new Database(new File(App.instance.getFilesDir(), "db"));
        }
        return instance;
    }

    public synchronized void put(DatabaseKey key, Object value) {
        values.put(key.getKey(), value);
        File file = new File(dir, key.getKey());
        // Storing null deletes the file, and the cached null makes later gets return their default
        // without reading disk.
        if (value == null) {
            file.delete();
            return;
        }
        try (Output output = new Output(new FileOutputStream(file))) {
            kryo.writeClassAndObject(output, value);
        } catch (IOException e) {
            throw new IllegalStateException("Can't write " + file, e);
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(DatabaseKey key, T defaultValue) {
        // A key is read from disk only on its first get; a missing or unreadable file caches null,
        // so every later get returns the default.
        if (!values.containsKey(key.getKey())) {
            File file = new File(dir, key.getKey());
            Object value = null;
            if (file.exists()) {
                try (Input input = new Input(new FileInputStream(file))) {
                    value = kryo.readClassAndObject(input);
                } catch (IOException | RuntimeException e) {
                    value = null; // unreadable: as if never stored
                }
            }
            values.put(key.getKey(), value);
        }
        Object value = values.get(key.getKey());
        return value != null ? (T) value : defaultValue;
    }
}
