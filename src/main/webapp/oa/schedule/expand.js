// The schedule views that expand (ScheduleExpandCrud): the page's expand part (showExpandPage) is shown in the
// view at the place and height its createHtml gives.
crud$.call('createHtml', crud$.params()).then(function (t)
{
    if (t == null)
        return;
    var head = JSON.parse(t);
    var frame = document.createElement('iframe');
    frame.src = crud$.url + '/showExpandPage' + location.search;
    frame.height = head.height;
    frame.width = '100%';
    frame.frameBorder = '0';
    var view = document.querySelector('.crud-view');
    view.insertBefore(frame, view.children[head.index] || null);
});
