/*
 * Saves filter choices through OptionFiltersController and reads them back. The test checks that
 * nothing is stored at first and that each field comes back as saved. It also checks that both
 * saving the entity itself and passing it back to saveFilters overwrite the stored choices.
 */
package com.pelleza.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelleza.android.AppTestRunner;
import com.pelleza.android.model.CuisineType;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

@RunWith(AppTestRunner.class)
public class OptionFiltersControllerTest {

    @Test
    public void chosenFiltersAreSavedAndReadBackAndAnUpdateReplacesThem() {
        OptionFiltersController controller = new OptionFiltersController();
        // Before any save there are no stored filters, and the getter returns null.
        assertNull(controller.getOptionFilters());

        controller.saveFilters(new OptionFiltersEntity(true, false,
                Arrays.asList(new CuisineType("Thai", 3), new CuisineType("Pizza", 1)),
                "1 mile", 1f, "$$", Arrays.asList(2, 3), "4 stars", 4f, "All", 15f, "Any", 45f));

        OptionFiltersEntity saved = controller.getOptionFilters();
        assertTrue(saved.isOpenNow());
        assertFalse(saved.isDeliveryFree());
        // Index 1 is the second cuisine passed in, so the cuisine list must keep its order.
        assertEquals("Pizza", saved.getCuisines().get(1).name);
        assertEquals(1f, saved.getDistance(), 0f);
        assertEquals(Arrays.asList(2, 3), saved.getPrices());
        assertEquals(4f, saved.getRating(), 0f);
        assertEquals(15f, saved.getDeliveryMinimum(), 0f);
        assertEquals("Any", saved.getEstimatedDeliveryName());

        saved.setOpenNow(false);
        saved.setCuisines(Arrays.<CuisineType>asList());
        // save on the read entity writes the changed fields back; fields left alone, such as the
        // rating of 4, keep their values.
        saved.save();
        OptionFiltersEntity cleared = controller.getOptionFilters();
        assertFalse(cleared.isOpenNow());
        assertTrue(cleared.getCuisines().isEmpty());
        assertEquals(4f, cleared.getRating(), 0f);

        cleared.setOpenNow(true);
        // Passing an already stored entity to saveFilters must update it, so the next read sees
        // open-now as true.
        controller.saveFilters(cleared);
        assertTrue(controller.getOptionFilters().isOpenNow());
    }
}
