// Stand-in for io.paperdb.Book of the Paper library, which no registry serves: keys are files
// "<key>.pt" in the book's folder, values are written and read with Kryo.
package io.paperdb;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import org.objenesis.instantiator.ObjectInstantiator;
import org.objenesis.instantiator.sun.SunReflectionFactoryInstantiator;
import org.objenesis.strategy.InstantiatorStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stores each key as a Kryo file <key>.pt in the book's folder, with the value's class written
 * first so read needs no type; write fills <key>.pt.tmp and then renames it onto the key's file,
 * and one Kryo instance serves all the synchronized methods.
 */
public class Book {

    private final File mDir;
    private final Kryo mKryo = new Kryo();

    Book(File dir) {
        mDir = dir;
        // Classes without a no-argument constructor are created without calling one, by the JVM's
        // reflection factory: the host names its VM Dalvik, which would send Objenesis to Android's.
        mKryo.setInstantiatorStrategy(new Kryo.DefaultInstantiatorStrategy(new InstantiatorStrategy() {
            @Override
            public <T> ObjectInstantiator<T> newInstantiatorOf(Class<T> type) {
                return new SunReflectionFactoryInstantiator<>(type);
            }
        }));
    }

    public synchronized <T> Book write(String key, T value) {
        if (value == null) {
            throw new IllegalArgumentException("Paper doesn't support writing null root values");
        }
        mDir.mkdirs();
        File tmp = new File(mDir, key + ".pt.tmp");
        try (Output out = new Output(new FileOutputStream(tmp))) {
            mKryo.writeClassAndObject(out, value);
        } catch (IOException e) {
            throw new RuntimeException("Couldn't write key " + key, e);
        }
        if (!tmp.renameTo(file(key))) {
            throw new RuntimeException("Couldn't write key " + key);
        }
        return this;
    }

    public <T> T read(String key) {
        return read(key, null);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T read(String key, T defaultValue) {
        File f = file(key);
        // A missing key gives defaultValue, so read(key) gives null.
        if (!f.exists()) {
            return defaultValue;
        }
        try (Input in = new Input(new FileInputStream(f))) {
            return (T) mKryo.readClassAndObject(in);
        } catch (IOException e) {
            throw new RuntimeException("Couldn't read key " + key, e);
        }
    }

    public synchronized boolean exist(String key) {
        return file(key).exists();
    }

    public boolean contains(String key) {
        return exist(key);
    }

    public synchronized void delete(String key) {
        file(key).delete();
    }

    public synchronized void destroy() {
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        mDir.delete();
    }

    private File file(String key) {
        return new File(mDir, key + ".pt");
    }
}
