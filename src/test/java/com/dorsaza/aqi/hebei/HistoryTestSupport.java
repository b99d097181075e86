package com.dorsaza.aqi.hebei;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.webapp.Host;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared by the city history and province overview tests: waiting for background work, the city page, chart data. */
final class HistoryTestSupport {

    /** Opens the entry screen as the app is opened, waits for the 石家庄 page, taps its button and returns what it starts. */
    static Activity fromCityPage(Host host, int button) throws InterruptedException {
        // Launch the entry screen by its explicit class name, the same way the app itself is
        // opened.
        FragmentActivity main = (FragmentActivity) host.start(new Intent()
                .setClassName("com.dorsaza.aqi.shijiazhuang", ShiJiaZhuangActivity.class.getName()));
        host.follow(main);
        // One-element holder, because the lambda can only capture effectively final locals but
        // still has to hand back the matched view.
        View[] page = new View[1];
        Host.until(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                View v = f.getView();
                // Several fragments may hold views, so only the one showing 石家庄 counts. The loop
                // keeps going, so if more than one matches, the last one wins.
                if (v != null && text(v, R.id.view_main_city_name).equals("石家庄")) {
                    page[0] = v;
                }
            }
            return page[0] != null;
        });
        page[0].findViewById(button).performClick();
        // Returns the activity the button's click starts from the entry screen.
        return host.follow(main);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A field of a chart or screen, as the code set it. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws ReflectiveOperationException {
        // getDeclaredField only sees fields declared on that exact class, so walk up through the
        // superclasses.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // Unchecked cast: a wrong T only fails later, with a ClassCastException where the
                // caller uses the result.
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // Once Object has been searched without a match, report the field as missing.
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
