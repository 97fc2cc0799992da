// The latest shared files (PartyFileShareQuery, page=list): each row's file name downloads the file.
document.querySelectorAll('tr[data-key]').forEach(function (row)
{
    var cell = row.cells[row.querySelector('input[name=keys]') ? 1 : 0];
    var a = document.createElement('a');
    a.href = crud$.path('/oa/partyfile/' + row.getAttribute('data-key') + '/down');
    a.textContent = cell.textContent;
    cell.textContent = '';
    cell.appendChild(a);
});
