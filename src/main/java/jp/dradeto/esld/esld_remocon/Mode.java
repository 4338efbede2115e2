/*
 * Defines six mode constants; their ordinals follow declaration order, Stop being 0.
 */
package jp.dradeto.esld.esld_remocon;

enum Mode {
    Stop,
    Up,
    Down,
    Auto,
    AutoWave,
    AutoStep,
}
