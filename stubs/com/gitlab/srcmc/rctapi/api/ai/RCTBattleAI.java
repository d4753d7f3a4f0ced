// Stand-in for RCT API's RCTBattleAI (not served by any registry here): only what the mod calls.
package com.gitlab.srcmc.rctapi.api.ai;

public class RCTBattleAI {
}
