// The common menus list (CommonMenuCrud, /commonmenu): 设置 opens the page that chooses and orders them.
function showEdit()
{
    location.href = crud$.path("/commonmenu/edit");
}
