// Stand-in for RCT API's Trainer (not served by any registry here): only what the mod calls.
package com.gitlab.srcmc.rctapi.api.trainer;

public interface Trainer {
}
