// The group schedule page (UserGroupScheduleView): change the group, export, and fill in a member's schedule by
// pressing a day of his row.

function changeGroup(item)
{
    location.href = crud$.address(crud$.url + '?selectedGroupId=' + encodeURIComponent(item.getAttribute('data-menu')));
}

function exportAll()
{
    var q = new URLSearchParams(location.search);
    location.href = crud$.address(crud$.url + '/exportAll?' + q.toString());
}

(function ()
{
    var heads = document.querySelectorAll('table.crud-list thead th');
    var month = (new URLSearchParams(location.search).get('time') || new Date().toISOString()).substring(0, 4);
    document.querySelectorAll('table.crud-list tr[data-key]').forEach(function (row)
    {
        Array.prototype.forEach.call(row.cells, function (cell, i)
        {
            if (i == 0)
                return;
            cell.title = '填写日程';
            cell.style.cursor = 'pointer';
            cell.onclick = function ()
            {
                var day = month + '-' + heads[i].textContent + ' ';
                location.href = crud$.address(crud$.url + '/editSchedule?' + new URLSearchParams({
                    'schedule.creator': row.getAttribute('data-key'), 'schedule.tag': 'user',
                    'schedule.startTime': day + '09:00', 'schedule.endTime': day + '10:00'
                }));
            };
        });
    });
})();
