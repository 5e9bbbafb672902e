package lordalin.apx.etonin.asmcs;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/** The phone's microphone (the host's part): a recording leaves its sound in the output file when it stops. */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {

	/** Whether a recorder holds the microphone: from its start until it is released. */
	static boolean held;

	/**
	 * Marks the microphone as held once a recording starts. The flag is static, so all recorders
	 * share it.
	 */
	@Implementation
	protected void start() {
		super.start();
		held = true;
	}

	@Implementation
	protected void release() {
		super.release();
		held = false;
	}

	@Implementation
	protected void stop() {
		super.stop();
		// Written only after super.stop(), so the output file holds sound once recording ends. Any
		// file already at that path is overwritten.
		try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
			out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' ' });
		} catch (IOException e) {
			// stop() declares no checked exception, so a failed write fails the test as an
			// unchecked one.
			throw new RuntimeException(e);
		}
	}
}
