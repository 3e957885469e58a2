/*
 * Builds and resumes the activity, then pumps the main looper for about a second so images loaded
 * in the background reach their views. Next it walks the pager's children to find the page on
 * screen, then draws the decor view into a bitmap. find and describe are shared helpers:
 * MainActivityTest flattens each card into comparable text with describe.
 */
package maps.minecraft.forminecraftpe;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android would (mvn test -Dtest=StartApp, -Dtab=N for another
 * tab), prints the tabs and the cards of the shown tab, and writes the window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(minecraft.mod.ironman.R.id.pager);
        // Integer.getInteger reads the system property tab, defaulting to 0; ViewPager clamps a
        // value outside its page range.
        pager.setCurrentItem(Integer.getInteger("tab", 0), false);
        // Both steps are needed: the sleep gives the loader threads time to work, and the idle
        // delivers their results to the views.
        for (int i = 0; i < 20; i++) { // Picasso loads the images on its own threads
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        System.out.println("Action bar: " + activity.getTitle() + " [share]");
        for (int i = 0; i < pager.getAdapter().getCount(); i++)
            System.out.println((i == pager.getCurrentItem() ? "* tab " : "  tab ") + pager.getAdapter().getPageTitle(i));
        for (int i = 0; i < pager.getChildCount(); i++) { // the shown page, not the tab strip
            RecyclerView list = find(pager.getChildAt(i), RecyclerView.class);
            // ViewPager keeps neighbouring pages as children too; the one on screen is the page
            // whose left edge equals the scroll offset.
            if (list == null || pager.getChildAt(i).getLeft() != pager.getScrollX()) continue;
            for (int j = 0; j < list.getChildCount(); j++) System.out.println("  card:" + describe(list.getChildAt(j)));
        }
        View window = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; a width or height of zero would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The target folder must already exist, since the stream does not create it.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to target/screen.png");
    }

    /**
     * Depth-first search that returns the first view of the type, counting the view itself, or
     * null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    static String describe(View view) {
        // Invisible and gone views add nothing, and neither does anything inside them.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Button is tested before TextView because Button extends TextView; in the other order,
        // buttons would lose their brackets.
        if (view instanceof Button) return " [" + ((Button) view).getText() + "]";
        if (view instanceof TextView) return " " + ((TextView) view).getText();
        if (view instanceof ImageView) return " (image)";
        // Other groups join their children's pieces in order, each piece led by its own space, for
        // example " Sky Castle Adventure".
        String text = "";
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text += describe(((ViewGroup) view).getChildAt(i));
        return text;
    }
}
