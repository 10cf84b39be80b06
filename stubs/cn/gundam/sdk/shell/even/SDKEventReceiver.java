/* Stand-in for the outside game SDK (sign-in and billing): called members only. */
package cn.gundam.sdk.shell.even;

/** A game's receiver of SDK events: its @Subscribe(event = N) methods are called by reflection. */
public abstract class SDKEventReceiver {
}
