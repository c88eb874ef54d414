// Article pages of the sample publication. Inside the app, pugpigBridgeService plays audio and
// opens the native image gallery; in a plain browser the buttons do nothing.
(function () {
  var service = window.pugpigBridgeService;
  if (!service) { return; }
  Array.prototype.forEach.call(document.querySelectorAll('button.listen'), function (b) {
    b.addEventListener('click', function () {
      service.playAudio(JSON.stringify({
        url: new URL(b.getAttribute('data-url'), location.href).href,
        name: b.getAttribute('data-name'),
        action: 'openActions'
      }));
    });
  });
  Array.prototype.forEach.call(document.querySelectorAll('button.gallery'), function (b) {
    b.addEventListener('click', function () {
      var figures = document.querySelectorAll('figure[data-image-group="gallery"]');
      var images = Array.prototype.map.call(figures, function (f) {
        return {
          src: f.querySelector('img').src,
          caption: f.querySelector('figcaption').textContent,
          copyright: f.querySelector('.copyright').textContent
        };
      });
      service.openImageGallery(JSON.stringify({ images: images, initialImage: 0 }));
    });
  });
})();
