/*
 * Registers itself for one sensor type as soon as it is built, at normal delay. It keeps the
 * newest reading in values until release unregisters it.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

//Listens to one sensor for the script and keeps its last values.
public class SensorHelper implements SensorEventListener {

    private SensorManager sensorManager;
    public float[] values;

    public SensorHelper(Context context, int type) {
        // The test adds a light sensor first, so getDefaultSensor finds one here.
        this.sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(type), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void onSensorChanged(SensorEvent event) {
        // values stays null until the first event arrives; a copy is kept rather than the event's
        // own array.
        this.values = event.values.clone();
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void release() {
        this.sensorManager.unregisterListener(this);
    }
}
