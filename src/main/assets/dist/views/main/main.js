// { "framework": "Vue" }
// 首页
new Vue({
  el: '#root',
  render: function (h) {
    return h('text', '首页')
  }
})
