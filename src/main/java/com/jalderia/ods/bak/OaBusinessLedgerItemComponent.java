/*
 * Plain holder pairing a component name with a selected component name, with accessors and no
 * logic.
 */
package com.jalderia.ods.bak;

public class OaBusinessLedgerItemComponent
{
    private String componentName;
    private String selectedComponentName;

    public String getComponentName()
    {
        return componentName;
    }

    public void setComponentName(String componentName)
    {
        this.componentName = componentName;
    }


    public String getSelectedComponentName()
    {
        return selectedComponentName;
    }

    public void setSelectedComponentName(String selectedComponentName)
    {
        this.selectedComponentName = selectedComponentName;
    }


}
