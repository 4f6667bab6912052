/**
 * The plain entry list every HS menu page uses.
 */
public class DefaultItemList extends ItemList {
}
