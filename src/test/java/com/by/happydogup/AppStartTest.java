/*
 * Checks under Robolectric that the application comes up as BaseApplication with a working
 * database, that the menu opens a screen, and that the main menu has its entries.
 */
package com.by.happydogup;

import android.view.ViewGroup;

import com.by.happydogup.activity.BaseApplication;
import com.by.happydogup.activity.DocumentActivity;
import com.by.happydogup.activity.MainActivity;
import com.by.happydogup.bean.HappyDog;
import com.by.happydogup.bean.HappyDogDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsWithItsDatabase() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertSame(app, BaseApplication.getInstance());
        HappyDogDao dao = app.getDaoSession().getHappyDogDao();
        // Inserts a dog and reloads it by the returned row id, so the assertions read what the
        // database stored rather than the object passed in.
        HappyDog dog = dao.loadByRowId(dao.insert(new HappyDog(1, 0f, 40, 80, 80, 5L, true, 6L, 0, 0, 0, 0, 0)));
        assertEquals(40, dog.getHunger());
        assertTrue(dog.getIsLife());
    }

    @Test
    public void menuOpensTheScreensAndSetsTheVersion() {
        TestApp.openFromMenu(R.string.menu_document, DocumentActivity.class);
        assertEquals("1.0", BaseApplication.getInstance().getVersion());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() runs create, start and resume, so the menu layout is inflated before its
        // children are counted.
        assertEquals(11, ((ViewGroup) main.findViewById(R.id.main_menu)).getChildCount());
    }
}
