// Stand-in for the host application that loads the registration panel, and the start. It loads the
// IXRegistrar bundle and the panel's nib with an OrderController as owner, then takes the user's
// clicks and typing as lines on standard input and prints the panel after each. Its main bundle is
// stubs/HostBundle, whose Config table points the licence server's calls at the stand-in on this
// machine. Start: RegistrarHost <product key>.

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSControl;
import com.apple.cocoa.application.NSMatrix;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.foundation.NSBundle;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;

public class RegistrarHost {

    final OrderController panel = new OrderController();

    private final String productKey;

    private final String hostID;

    RegistrarHost(String productKey, String hostID) {
        this.productKey = productKey;
        this.hostID = hostID;
        NSBundle bundle = NSBundle.bundleWithPath("src/main/bundle/IXRegistrar.bundle");
        NSApplication.loadNibFromBundle(bundle, "OrderPanel", panel);
    }

    /**
     * One line of input: verify, order, cardExpireMonth 1-12, cardExpireYear year, notifyMe on|off,
     * product 1|2, or an outlet's name and the text typed into that field. A control that is off
     * takes nothing.
     */
    void handle(String line) throws ReflectiveOperationException {
        String[] words = line.trim().split("\\s+", 2);
        String text = words.length > 1 ? words[1] : "";
        if(words[0].equals("verify")) {
            if(panel.productGroup.contentView() == panel.verifyConnectionView) {
                panel.placeOrder(hostID, productKey);
            } else {
                System.out.println("There is no Verify Connection button now.");
            }
            return;
        }
        String outlet = words[0].equals("order") ? "orderButton" : words[0].equals("product") ? "productMatrix" : words[0];
        NSControl control = (NSControl)OrderController.class.getDeclaredField(outlet).get(panel);
        if(!control.isEnabled()) {
            System.out.println(outlet + " is off.");
        } else if(control == panel.orderButton) {
            order();
        } else if(control == panel.productMatrix) {
            panel.productMatrix.selectCellWithTag(Integer.parseInt(text));
            panel.productChanged(panel.productMatrix);
        } else if(control == panel.cardExpireMonth) {
            panel.cardExpireMonth.selectItemAtIndex(Integer.parseInt(text) - 1);
        } else if(control == panel.cardExpireYear) {
            panel.cardExpireYear.selectItemWithTitle(text);
        } else if(control == panel.notifyMe) {
            panel.notifyMe.setState(text.equals("on") ? 1 : 0);
        } else {
            control.setStringValue(text);
            control.textDidChange(null);
        }
    }

    /** The Order button, then the alert the host shows. */
    private void order() {
        if(panel.placeOrder(hostID, productKey)) {
            System.out.println("Alert: " + panel.localizedString("licenseInstalledTitle"));
            System.out.println(panel.localizedString("licenseInstalledText"));
            System.out.println("Licensee: " + panel.licensee() + ", license: " + panel.license());
        } else {
            System.out.println("Alert: " + panel.localizedString("licenseNotInstalledTitle"));
            System.out.println(panel.localizedString("licenseNotInstalledText"));
        }
    }

    /** The summary, the product view, each control (marked when off) and the order button. */
    void print() throws IllegalAccessException {
        System.out.println("summaryText: " + panel.summaryText.stringValue());
        NSView shown = panel.productGroup.contentView();
        NSCell picked = panel.productMatrix.selectedCell();
        System.out.println("product view: " + (shown == panel.singleProductView ? "single product"
                : shown == panel.multiProductView ? "multi product: 1) " + panel.productMatrix.cellWithTag(1).title()
                        + " 2) " + panel.productMatrix.cellWithTag(2).title() + ", picked: " + (picked == null ? "none" : picked.tag())
                : "verify connection"));
        for(Field outlet : OrderController.class.getDeclaredFields()) {
            Object control = NSControl.class.isAssignableFrom(outlet.getType()) ? outlet.get(panel) : null;
            if(control != null && !(control instanceof NSMatrix) && control != panel.summaryText
                    && control != panel.orderButton) {
                String value = control instanceof NSPopUpButton ? ((NSPopUpButton)control).titleOfSelectedItem()
                        + " of " + ((NSPopUpButton)control).itemTitles()
                        : control instanceof NSButton ? (((NSButton)control).state() == 1 ? "on" : "off")
                        : ((NSControl)control).stringValue();
                System.out.println("  " + outlet.getName() + (((NSControl)control).isEnabled() ? "" : " (off)") + ": " + value);
            }
        }
        System.out.println("orderButton: " + (panel.orderButton.isEnabled() ? "on" : "off"));
        System.out.println();
    }

    public static void main(String[] args) throws Exception {
        if(System.getProperty("com.apple.cocoa.mainBundle") == null) {
            System.setProperty("com.apple.cocoa.mainBundle", "stubs/HostBundle");
        }
        RegistrarHost host = new RegistrarHost(args[0], InetAddress.getLocalHost().getHostName());
        host.print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for(String line = in.readLine(); line != null; line = in.readLine()) {
            if(!line.isBlank()) {
                try {
                    host.handle(line);
                } catch(ReflectiveOperationException | RuntimeException e) {
                    System.out.println("Can't do '" + line + "': " + e);
                }
                host.print();
            }
        }
    }
}
