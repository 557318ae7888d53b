/*
 * A list of asset images, used as the contents of the background grid.
 */
package app.model;

import java.util.ArrayList;

public class AssetList extends ArrayList<AssetItem> {
}
