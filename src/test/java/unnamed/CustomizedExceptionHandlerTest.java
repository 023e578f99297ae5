package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomizedExceptionHandlerTest {

    @Test
    public void aCrashIsKeptInTheFolderAndStillEndsTheProcess() throws Exception {
        Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
        try {
            RuntimeException crash = new RuntimeException("crash at start");
            new CustomizedExceptionHandler("StackTraces").uncaughtException(Thread.currentThread(), crash);

            assertEquals(Collections.singletonList(crash), handedOn);
            File[] traces = new File(Environment.getExternalStorageDirectory(), "StackTraces").listFiles();
            assertEquals(1, traces.length);
            assertTrue(new String(Files.readAllBytes(traces[0].toPath())).contains("crash at start"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(systemHandler);
        }
    }
}
