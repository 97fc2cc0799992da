// The forms of designer 3 (Form3InfoCrud, /form3info): 发布 publishes the form as a new version, or over the last
// published one.
function publish(formId)
{
    var cover = !confirm("发布为新版本？（取消则覆盖最后发布的版本）");
    crud$.call("publish", new URLSearchParams({formId: formId, cover: cover})).then(function (text)
    {
        if (text != null)
            alert("已发布，版本号 " + text);
    });
}
