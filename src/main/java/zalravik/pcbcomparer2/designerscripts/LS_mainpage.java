/*
 * Stacks two views below the menu bar, splitting the remaining window height between them and
 * stretching both across the full width.
 */
package zalravik.pcbcomparer2.designerscripts;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4j.objects.LayoutBuilder;
import anywheresoftware.b4j.objects.LayoutValues;

import javafx.scene.Node;

public class LS_mainpage {

public static void LS_general(BA ba, Node n, LayoutValues lv, LayoutBuilder.LayoutData ld, int width, int height, float scale) throws Exception {

ld.get("ziv1").setTop((int)(ld.get("menubar1").getTop() + ld.get("menubar1").getPrefHeight()));
// Half the space under the menu bar: with height 600 and menu bar bottom 40, 300+20-40 gives 280.
ld.get("ziv1").setPrefHeight((int)(height*0.5+(ld.get("menubar1").getTop() + ld.get("menubar1").getPrefHeight())/2.0-(ld.get("menubar1").getTop() + ld.get("menubar1").getPrefHeight())));
ld.get("ziv2").setTop((int)(ld.get("ziv1").getTop() + ld.get("ziv1").getPrefHeight()));
// Reads ziv1's new top and height, so it must run after them.
ld.get("ziv2").setPrefHeight((int)(height*1.0-(ld.get("ziv1").getTop() + ld.get("ziv1").getPrefHeight())));
ld.get("ziv1").setLeft((int)0.0);
ld.get("ziv1").setPrefWidth((int)(width*1.0-0.0));
ld.get("ziv2").setLeft((int)0.0);
ld.get("ziv2").setPrefWidth((int)(width*1.0-0.0));
}
}
