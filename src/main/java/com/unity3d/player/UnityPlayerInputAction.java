/*
 * Applies one text-input event to the player's native side: it resets input or sends the given
 * string, then reports the soft keyboard closed when mode is 1.
 */
package com.unity3d.player;

final class UnityPlayerInputAction extends UnityPlayer.d {
    final boolean resetInput;
    final String input;
    final int mode;
    final UnityPlayer player;

    UnityPlayerInputAction(UnityPlayer player, boolean resetInput, String input, int mode) {
        player.super((byte) 0);
        this.player = player;
        this.resetInput = resetInput;
        this.input = input;
        this.mode = mode;
    }

    @Override
    public final void a() {
        // A reset takes precedence, so a non-null input is ignored whenever resetInput is true.
        if (this.resetInput) {
            UnityPlayer.access$6400(this.player);
        } else if (this.input != null) {
            this.player.nativeSetInputString(this.input);
        }

        // This runs after either branch above, so the closure is reported only once the text state
        // has been updated.
        if (this.mode == 1) {
            this.player.nativeSoftInputClosed();
        }

    }
}
