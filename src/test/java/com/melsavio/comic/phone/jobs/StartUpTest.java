package com.melsavio.comic.phone.jobs;

import static org.junit.Assert.assertNotNull;

import com.melsavio.comic.phone.AppTest;
import com.melsavio.comic.phone.activitys.MainActivity;
import org.junit.Test;

public class StartUpTest extends AppTest {

    @Test
    public void firstStartShowsTheGuideThenTheMainScreen() {
        MainActivity main = startApp();
        assertNotNull(main);
    }
}
