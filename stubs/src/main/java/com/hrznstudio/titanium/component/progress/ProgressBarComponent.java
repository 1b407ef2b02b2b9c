// Stand-in for Titanium's com.hrznstudio.titanium.component.progress.ProgressBarComponent, written from this mod's calls.
package com.hrznstudio.titanium.component.progress;

public class ProgressBarComponent {
    private int progress;
}
