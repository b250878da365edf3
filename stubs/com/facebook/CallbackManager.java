// Stand-in for the Facebook SDK's CallbackManager (com.facebook.CallbackManager): an activity hands
// it its onActivityResult, and it passes each result to the handler registered for its request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** The handlers by request code (registered by LoginManager.registerCallback). */
    Map<Integer, ResultHandler> handlers();

    interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            final Map<Integer, ResultHandler> handlers = new HashMap<>();
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    ResultHandler handler = handlers.get(requestCode);
                    if (handler == null) return false;
                    handler.onActivityResult(resultCode, data);
                    return true;
                }

                @Override
                public Map<Integer, ResultHandler> handlers() {
                    return handlers;
                }
            };
        }
    }
}
