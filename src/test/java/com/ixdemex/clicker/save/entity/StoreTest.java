/*
 * Tests ConfigDao directly on the application context after statics are reset. Saving a second
 * free config removes the first, inserted named configs get rising ids, and quotes and apostrophes
 * survive in names and config JSON. Update and delete act on the row through the config object's
 * id.
 */
package com.ixdemex.clicker.save.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixdemex.clicker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The config store under the save screen. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    @Test
    public void freeConfigIsReplacedAndUnlistedNamedConfigsWorkById() {
        ConfigDao dao = ConfigDao.getInstance(RuntimeEnvironment.getApplication());
        CustomActionConfig firstFree = config("Free", true);
        dao.save(firstFree);
        CustomActionConfig free = config("Free", true);
        dao.save(free);
        // The second free save replaced the first, so the old id no longer resolves.
        assertNull(dao.findById(firstFree.getId()));
        assertNotNull(dao.findById(free.getId()));

        CustomActionConfig quoted = config("it's \"mine\"", false);
        long id = dao.insert(quoted);
        long other = dao.insert(config("other", false));
        // insert returns a positive id, and a later insert a larger one.
        assertTrue(id > 0 && other > id);
        // getAllConfigs lists the named configs in insert order; the free config saved above is
        // not among them.
        assertEquals(Arrays.asList("it's \"mine\"", "other"), names(dao.getAllConfigs()));
        // Quotes and apostrophes in the stored JSON come back unchanged.
        assertEquals("[{\"x\":1,\"name\":\"a'b\"}]", dao.findById(id).getConfig());

        quoted.setName("renamed");
        quoted.setInterval(700);
        // The row is found by the object's id, set by insert, even though the name changed.
        dao.update(quoted);
        assertEquals(700, dao.findById(id).getInterval());
        assertEquals("renamed", dao.findById(id).getName());
        dao.deleteConfig(quoted);
        // After deleteConfig the id no longer resolves and only "other" is listed.
        assertNull(dao.findById(id));
        assertEquals(Arrays.asList("other"), names(dao.getAllConfigs()));
    }

    private static CustomActionConfig config(String name, boolean isFree) {
        CustomActionConfig config = new CustomActionConfig();
        config.setName(name);
        config.setConfig("[{\"x\":1,\"name\":\"a'b\"}]");
        config.setIsFree(isFree);
        return config;
    }

    private static List<String> names(List<CustomActionConfig> configs) {
        List<String> names = new ArrayList<>();
        for (CustomActionConfig config : configs) {
            names.add(config.getName());
        }
        return names;
    }
}
