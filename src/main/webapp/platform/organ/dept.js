// The department trees (DeptCrud, AreaDeptCrud): 初始化 numbers the tree again through the page's initTree.
function initTree()
{
    crud$.call("initTree", new URLSearchParams()).then(function (text)
    {
        if (text == null)
            return;
        alert("部门树已初始化");
        location.reload();
    });
}
