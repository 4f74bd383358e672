// Stand-in for the Aliyun short-video recorder screen (a device). No camera: started for a result, it
// "records" at once, writing a small MP4-headed file (rec_<time>.mp4) in the app's cache folder, and
// returns RESULT_OK with the extras result_type 4002 (recorded) and output_path (that file).
package com.aliyun.demo.recorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.struct.snap.AliyunSnapVideoParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AliyunVideoRecorder extends Activity {
	public static void startRecordForResult(Activity activity, int requestCode, AliyunSnapVideoParam param) {
		// The recording settings are ignored here; the SDK's recorder passes them on to its
		// recording screen.
		activity.startActivityForResult(new Intent(activity, AliyunVideoRecorder.class), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File out = new File(getCacheDir(), "rec_" + System.currentTimeMillis() + ".mp4");
		// an ISO-BMFF "ftyp" box (brand isom) followed by an empty "mdat" box
		byte[] mp4 = {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 0, 0, 0, 8, 'm', 'd', 'a', 't'};
		try (FileOutputStream f = new FileOutputStream(out)) {
			f.write(mp4);
			setResult(RESULT_OK, new Intent().putExtra("result_type", 4002).putExtra("output_path", out.getPath()));
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
