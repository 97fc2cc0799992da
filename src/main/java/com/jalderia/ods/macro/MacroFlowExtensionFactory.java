/*
 * Returns a MacroFlowExtension for OD flow contexts whose instance belongs to a macro node, and
 * null for every other context. The node is found by the OD instance id, falling back to the
 * instance's receiveId, and is set on the extension bean before it is returned.
 */
package com.jalderia.ods.macro;

import com.jalderia.ods.flow.OdFlowContext;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.flow.FlowComponentContext;
import com.jalderia.platform.flow.FlowExtension;
import com.jalderia.platform.flow.FlowExtensionFactory;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

public class MacroFlowExtensionFactory implements FlowExtensionFactory
{
    /**
     * A static injected provider; the DAO is fetched from it on each call.
     */
    @Inject
    private static Provider<MacroDao> macroDaoProvider;

    public FlowExtension getExtension(FlowComponentContext context) throws Exception
    {
        if (context instanceof OdFlowContext)
        {
            OdFlowInstance odFlowInstance = ((OdFlowContext) context).getOdFlowInstance();

            MacroDao macroDao = macroDaoProvider.get();

            MacroNode macroNode = macroDao.getMacroNodeForOdInstance(odFlowInstance.getInstanceId());

            // When no node points at the OD instance directly, the node linked to the receive that
            // started it is tried, but only when a receiveId exists.
            if (macroNode == null)
            {
                Long receiveId = odFlowInstance.getReceiveId();

                if (receiveId != null)
                    macroNode = macroDao.getMacroNodeForReceive(receiveId);
            }

            if (macroNode != null)
            {
                MacroFlowExtension extension = getMacroFlowExtension();

                extension.setMacroNode(macroNode);

                return extension;
            }
        }

        return null;
    }

    /**
     * Subclasses can override this to supply a different extension; by default the bean comes from
     * Tools.getBean.
     */
    protected MacroFlowExtension getMacroFlowExtension() throws Exception
    {
        return Tools.getBean(MacroFlowExtension.class);
    }
}
