/*
 * Plain holder pairing a Pane with a SlideBase so both can travel together; fields are set through
 * the two-argument constructor or the setters.
 */
package com.briradex.engine.ui.element;

import com.briradex.engine.ui.base.SlideBase;

public class PaneSlideWrapper
{

    Pane pane;
    SlideBase slide;

    public PaneSlideWrapper()
    {

    }

    public Pane getPane()
    {
        return pane;
    }

    public SlideBase getSlide()
    {
        return slide;
    }

    public void setPane(Pane pane)
    {
        this.pane = pane;
    }

    public void setSlide(SlideBase slide)
    {
        this.slide = slide;
    }

    public PaneSlideWrapper(Pane pane, SlideBase slide)
    {
        this.pane  = pane;
        this.slide = slide;
    }


}
