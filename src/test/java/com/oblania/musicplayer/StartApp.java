/*
 * Gets a started MainActivity from the Host rule, which also supplies the title and the row texts
 * for a tab, while the tab labels are read straight from the TabLayout. The activity must be
 * started before any view is looked up or drawn. The picture is taken from the window's decor
 * view, so it includes everything in the window and not only the content area.
 */
package com.oblania.musicplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app on a phone-sized screen, prints what its home screen shows and saves it as target/home.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Rule
    public Host host = new Host();

    @Test
    public void start() throws Exception {
        MainActivity activity = host.start();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        System.out.println("Title: " + host.title());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        System.out.println("Rows: " + host.titles(Host.tab(0)));
        View screen = activity.getWindow().getDecorView();
        // Two pixels per dp at xhdpi means the 360dp-wide screen gives a bitmap about 720 pixels
        // wide. If the decor view has not been laid out, a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create folders, so the test fails with FileNotFoundException
        // if target is missing. The path is relative to the working directory.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
