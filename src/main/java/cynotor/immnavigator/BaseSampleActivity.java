/*
 * Abstract SherlockFragmentActivity subclass whose onCreate only calls the superclass, so
 * subclasses get the library's behaviour unchanged.
 */
package cynotor.immnavigator;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.Random;

/**
 * Base class for the sample activities.
 */
public abstract class BaseSampleActivity extends SherlockFragmentActivity {

    private static final Random RANDOM = new Random();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    
}
