package net.cybelia.baby.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Content that writes itself to and reads itself back from a binary cache.
 */
public interface IDataCache {

    /**
     * Neither method throws IOException, so implementations handle stream errors themselves.
     */
    void saveData(DataOutputStream outputStream);

    /**
     * Must read the same fields, in the same order and types, that saveData wrote.
     */
    void loadData(DataInputStream inputStream);
}
